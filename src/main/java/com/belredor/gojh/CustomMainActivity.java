/*
 * Extends the NME game activity with native Android UI that Haxe code drives through static calls:
 * alert dialogs, single-line text inputs keyed by string id, an in-game browser with close and
 * back buttons, and a separate notice browser. All native views sit in one transparent
 * AbsoluteLayout that onCreate adds over the activity, so initLayout must have run before any show
 * or init call. User actions go back to Haxe through the HaxeObject set by initCallback, mostly as
 * onEvent calls carrying an EVT_ code and a string argument. It also restarts or ends the process
 * and reports device details as JSON.
 */
package com.belredor.gojh;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.Hashtable;

import org.haxe.nme.GameActivity;
import org.haxe.nme.HaxeObject;
import org.json.JSONObject;

public class CustomMainActivity extends GameActivity {
    
    /**
     * Event codes sent as the first argument of the Haxe onEvent call; of these, only the
     * alert-close, notice-hide and back-press codes are sent from this class.
     */
    static final int EVT_UNKNOWN = 0;
    static final int EVT_LOGIN_SUBMIT = 1;
    static final int EVT_LOGIN_CANCEL = 2; 
    static final int EVT_ALERT_CLOSE  = 3;
    static final int EVT_WEB_VIEW_SHOW   = 4;
    static final int EVT_WEB_VIEW_HIDE   = 5;
    static final int EVT_SUB_VIEW_ADDED  = 6;
    static final int EVT_SUB_VIEW_REMOVED= 7;
    static final int EVT_WEB_VIEW_INTERACT = 8;
    static final int EVT_MEMORY_WARNING  = 9;
    static final int EVT_GET_DEVICE_TOKEN= 10; 
    static final int EVT_NOTICE_VIEW_HIDE= 11;
    static final int EVT_SYSTEM_BACK_PRESSED = 24;
    /**
     * Arguments stored by webViewNavigate2 for the delayed doWebViewNavigate2 run; a second call
     * before the delay ends overwrites them, so both delayed runs use the latest values.
     */
    static String paramUrl; 
    static int paramX;
    static int paramY;
    static int paramWidth;
    static int paramHeight;
    static double paramScale;
    
    /**
     * Set true as soon as webViewNavigate2 is called, before the notice view exists, and cleared
     * by webViewDestroy2; read through isShowNoticeView.
     */
    static boolean isShowNotice = false;
    
    /**
     * Haxe object that receives the onLog, onEvent and onJavaScript calls; while it is null,
     * traceToNME and callHaxe do nothing.
     */
    public static HaxeObject callback = null;
    public static void initialCallback(HaxeObject object) {
        callback = object;
    }
    
    public static void traceToNME(String string) {
    	if (callback!=null) {
            callback.call("onLog", new Object[] { string });
        }
    }
    
    /**
     * Posts the call to the UI thread with runOnUiThread, so this returns before the Haxe function
     * runs.
     */
    public static void callHaxe(final String functionName, final Object[] args) {  
        if (callback == null) 
        	return;
           	
    	getInstance().runOnUiThread(new Runnable() {     //运行在主线程中     
            public void run() { 
            	callback.call(functionName, args);     	
            }     
        });
    }
    
    /**
     * Restarts the app: finishes the activity, schedules the package's launch intent on an alarm
     * 300 ms (100*3) ahead, then kills the current process so the alarm opens a fresh one.
     */
    public static void reloadGame() {
    	
    	getInstance().finish();

    	// 立即重启游戏，达到reload的效果
		Intent i = getInstance().getBaseContext().getPackageManager()
		        .getLaunchIntentForPackage( getInstance().getBaseContext().getPackageName() );
		PendingIntent intent = PendingIntent.getActivity( getInstance().getApplicationContext(), 0, i, 0);
		AlarmManager manager = (AlarmManager)getInstance().getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device, so the relaunch can be
		// delayed until the device wakes.
		manager.set(AlarmManager.RTC, System.currentTimeMillis()+100*3 ,intent);
		android.os.Process.killProcess(android.os.Process.myPid());    
    }
    
    /**
     * Finishes the activity and then kills the process through exitGameBySelf; unlike reloadGame,
     * nothing is scheduled to start it again.
     */
    public static void exitGame() {
    	getInstance().finish();
    	((CustomMainActivity)getInstance()).exitGameBySelf();
    }
    
    // 获取设备信息
    static String deviceId = "";
    static String deviceName = "";
    static String deviceOS = ""; 
    /**
     * Fills the three static device fields and returns them as a JSON object string with keys
     * deviceId, deviceName and deviceOS; if anything throws, it returns an empty string.
     * Build.SERIAL exists only from API 9, so older systems report "unknown".
     */
    public static String getDeviceInfo() {
    	String info = "";
    	try {
    		if (Build.VERSION.SDK_INT >= 9)
    			deviceId = Build.SERIAL;
    		else
    			deviceId = "unknown";	
    		
    		// For example manufacturer "Acme" and model "X1" give "Acme X1".
    		deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    		deviceOS = Build.VERSION.RELEASE;
        	
        	JSONObject data = new JSONObject(); 
        	data.put("deviceId", deviceId);
        	data.put("deviceName", deviceName);
        	data.put("deviceOS", deviceOS);
        	
        	info = data.toString();
    	} catch (Exception e) {
    		// do nothing
    	}
    	
    	return info;
    }

    /**
     * Shows a dialog that can't be dismissed by back or outside taps; an empty noText gives a
     * single button. Either button closes it and reports EVT_ALERT_CLOSE to Haxe, with "0" for the
     * yes button and "1" for the no button.
     */
    public static void showDialog(String title, String message, String yesText, String noText) {
    	if (noText.equals("")) {
    		AlertDialog dialog = 
    				new AlertDialog.Builder(getInstance())  
	    				.setTitle(title) 
	    				.setMessage(message) 
	    				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {  
	    					@Override  
	    					public void onClick(DialogInterface dialog, int whichButton) {  
	    						dialog.dismiss();  
	    						callHaxe("onEvent", new Object[] {EVT_ALERT_CLOSE, "0"} );  
	    					}  
	    				}).create();
    		dialog.setCancelable(false);
    		dialog.show();
    	} else {
    		AlertDialog dialog = 
    				new AlertDialog.Builder(getInstance())  
    				.setTitle(title) 
    				.setMessage(message) 
    				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {  
    					@Override  
    					public void onClick(DialogInterface dialog, int whichButton) {  
    						dialog.dismiss();  
    						callHaxe("onEvent", new Object[] {EVT_ALERT_CLOSE, "0"} );  
    					}  
    				})  
    				.setNegativeButton(noText, new DialogInterface.OnClickListener() {  
    					public void onClick(DialogInterface dialog, int whichButton) {  
    						dialog.dismiss();  
    						callHaxe("onEvent", new Object[] {EVT_ALERT_CLOSE, "1"} ); 
    					}  
    				}).create();  
    		dialog.setCancelable(false);
    		dialog.show();  
    	}
    }
    
    /**
     * Overlay container for every native view in this class; created once in initLayout.
     */
    static AbsoluteLayout layout;
    /**
     * Text fields by caller-chosen id; the table is created by the first showInput, so the other
     * input methods expect showInput to have run first.
     */
    static Hashtable<String, EditText> textInputs;
    /**
     * Creates a field for a new id or reuses the existing one, then places it in the given
     * absolute pixel box; a field already in the layout is only moved and resized, so repeated
     * calls never add it twice.
     */
    public static void showInput(String objectId, int x, int y, int width, int height) {
    	if (textInputs==null) 
    		textInputs = new Hashtable<String, EditText>(16);
        
    	if (!textInputs.containsKey(objectId)) 
    		textInputs.put(objectId, new EditText(getContext()));
    	EditText text = textInputs.get(objectId);
    	text.setBackgroundColor(Color.TRANSPARENT); 
    	text.setSingleLine();
    	
    	AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
    	if (text.getParent() == null)
    		layout.addView(text, params);
    	else
    		text.setLayoutParams(params);
    }  
    
    /**
     * Removes the field from both the layout and the table, so a later showInput with the same id
     * builds a new, empty field.
     */
    public static void hideInput(String objectId) {
    	if (textInputs.containsKey(objectId)) {
    		EditText text = textInputs.get(objectId);
    		layout.removeView(text);
    		textInputs.remove(objectId);
    	}
    }
    
    public static void focusInput(String objectId) {
    	if (textInputs.containsKey(objectId)) {
    		EditText text = textInputs.get(objectId);
    		text.requestFocus();
    		// 强制显示输入键盘
    		InputMethodManager imm = (InputMethodManager)getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED asks for the keyboard to stay open until it is explicitly closed.
				imm.showSoftInput(text, InputMethodManager.SHOW_FORCED);
    	}
    }
    
    public static void lostFocusInput(String objectId) {
    	if (textInputs.containsKey(objectId)) {
    		EditText text = textInputs.get(objectId);
    	}
    }
    
    /**
     * Returns sentinel strings so the caller can tell an unknown id ("__NO_INPUT_TEXT__") from an
     * existing but empty field ("__ZERO_INPUT_TEXT__"); otherwise returns the field's text.
     */
    public static String getInputText(String objectId) {
    	String value;
    	if (!textInputs.containsKey(objectId))
    		value = "__NO_INPUT_TEXT__";
    	else {
    		EditText text = textInputs.get(objectId);
    		value = text.getText().toString();
    		if (value.equals("")) 
    			value = "__ZERO_INPUT_TEXT__";
    	}
    	return value;
    }
    
    /**
     * Replaces the text of a known field; unknown ids are ignored.
     */
    public static void setInputText(String objectId, String value) {
    	if (textInputs.containsKey(objectId)) {
    		EditText text = textInputs.get(objectId);
        	text.setText(value);
        	// 使编辑光标停留在文本最后地方
        	text.setSelection(value.length());
    	}	
    }
    
    /**
     * Applies one attribute chosen by key, with the value always passed as a string and parsed
     * here; unknown ids and keys are ignored. A textSize or textColor value that fails to parse
     * throws NumberFormatException.
     */
    public static void setTextAttr(String objectId, String key, String value) {
    	if (textInputs.containsKey(objectId)) {
	    	EditText text = textInputs.get(objectId);
	    	if (key.equals("textSize")) 
	    		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(value));
	    	else if(key.equals("textColor")) {
	    		// value is a decimal integer colour; for example "16711680" (0xFF0000) becomes
	    		// 0xFFFF0000 after the OR, an opaque red.
	    		int color = Integer.parseInt(value); 
	    		color = color | 0xFF000000; // 不加上这个Alpha值，文本将不可见
	    		text.setTextColor(color); 
	    	} else if(key.equals("textAlignment")) {
	    		// "0" left, "1" centre, "2" right; any other value falls back to left.
	    		if (value.equals("0"))
	    			text.setGravity(Gravity.LEFT);
	    		else if (value.equals("1"))
	    			text.setGravity(Gravity.CENTER); 
	    		else if (value.equals("2"))
	    			text.setGravity(Gravity.RIGHT);
	    		else
	    			text.setGravity(Gravity.LEFT);
	    	} else if(key.equals("placeHolder")) {
	    		text.setHint(value); 
	         	// 使编辑光标停留在文本最后地方
	         	text.setSelection(text.length());
	    	} else if(key.equals("isPassword")) { 
	    		// Only "1" changes the input type; any other value leaves the current type.
	    		// isPassword and keyboardType both call setInputType, so whichever is applied last
	    		// wins.
	    		if (value.equals("1"))
	    			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	} else if(key.equals("isEnabled")) {  
	    		// Uses "t" and "f" flags rather than the "1" used by isPassword; other values
	    		// change nothing.
	    		if (value.equals("f"))
	    			text.setEnabled(false);
	    		else if (value.equals("t"))
	    			text.setEnabled(true); 
	    	} else if(key.equals("clearButtonMode")) {
	    		
	    	} else if(key.equals("keyboardType")) {  
	    		// "1" gives an email keyboard, "2" a number-only one; other values keep the
	    		// current input type.
	    		if (value.equals("1")) // 电子邮件
	    			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    		else if (value.equals("2")) // 数字
	    			text.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	} else if(key.equals("textfield")) {
	    		text.setText(value); 
	         	// 使编辑光标停留在文本最后地方
	         	text.setSelection(value.length());
	    	}  
    	}
    }
    
    /**
     * Single in-game browser and its two overlay buttons; the buttons are created once and reused,
     * while a new WebView is built each time the browser is opened.
     */
    static WebView webView;
    static ImageView webCloseImage;
    static ImageView webGoBackImage;
    
    /**
     * Builds the browser on first use with the given box and scale; while one exists, later calls
     * only load the new URL and ignore the position, size and scale.
     */
    public static void webViewNavigate(String url, int x, int y, int width, int height, double scale) { 
    	if (webView==null)
    		initWebView(x, y, width, height, scale);
    	webView.loadUrl(url);
    }
    
    /**
     * Removes the browser and both buttons from the layout and drops the WebView, keeping the
     * button ImageViews for the next initWebView. Sends no event to Haxe, unlike webViewDestroy2.
     */
    public static void webViewDestroy() {
		if (webView!=null) { 
			layout.removeView(webView);
			layout.removeView(webCloseImage);
			layout.removeView(webGoBackImage);
			webView.stopLoading();
			webView.destroy(); 
			webView=null;
		}
    }
    
    public static void webViewGoBack() {
		if (webView!=null && webView.canGoBack()) 
			webView.goBack();
    }
    
    /**
     * Creates the browser, wires URL handling, places it at (x, y, width, height) and adds a close
     * button at its top-right and a back button at its top-left, both 85x89 times scale; the back
     * button stays hidden until a page with history finishes loading.
     */
    static void initWebView(final int x, final int y, final int width, final int height, final double scale) {
    	// 销毁一个旧的browser
    	if (webView!=null)
    		webViewDestroy();
    	  	
		final WebView view = new WebView(GameActivity.getContext()); 
		
		// 设置内容显示属性
		view.setVerticalScrollBarEnabled(true); 
		view.setHorizontalScrollBarEnabled(false);
		
		// 开启webView功能
        WebSettings settings = view.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // 直接设置浏览器缩放倍率
        int initialScale = width*100/320;
        // initialScale is a percentage: width 640 gives 640*100/320 = 200, and integer division
        // truncates, so width 500 gives 156.
        view.setInitialScale(initialScale);  
         
        // 拦截页面跳转，gojh:// 协议交给游戏处理
        view.setWebViewClient(new WebViewClient() {  
        	
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
            	
            	if (url.startsWith("gojh://")) {
            		// 与游戏实现通信的回调
            		callback.call("onJavaScript", new Object[] { url });
            	}
            	else
            		view.loadUrl(url);    

                return true;
            }  
            
            // After each page load, the back button is shown only if the browser has history to go
            // back to.
            public void onPageFinished(WebView view, String url){ 
            	if (view.canGoBack())
            		webGoBackImage.setVisibility(View.VISIBLE);
            	else
            		webGoBackImage.setVisibility(View.INVISIBLE);
            	super.onPageFinished(view, url);  
            }
        });  
        
        // add web view close button
        int w, h; // button size
        
        // The image is decoded from game resources only the first time; the click listener acts on
        // whichever browser is current through the static field.
        if (webCloseImage==null) {
        	webCloseImage = new ImageView(GameActivity.getContext());
			
			// 绑定点击事件
        	webCloseImage.setOnClickListener(new OnClickListener() {    
			    @Override  
			    public void onClick(View v) {  
			    	webViewDestroy();
			    }  
			});  
        	
			// 加载按钮图片
			byte[] bytes = GameActivity.getResource("btn_close@2x.png");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			webCloseImage.setImageBitmap(bitmap);  
			webCloseImage.setScaleType(ScaleType.FIT_XY); 
        }
        
        w = (int)(85*scale);	 
        h = (int)(89*scale);
        
        // The close button's left edge is x + width - 85*scale, so its right edge lines up with
        // the browser's; for x 0, width 640, scale 2 it sits at 470 with size 170x178.
        AbsoluteLayout.LayoutParams closeParam = new AbsoluteLayout.LayoutParams(w, h, (int)(x+width-85*scale), y);  
        
        // add web view back button
        if (webGoBackImage==null) {
        	webGoBackImage = new ImageView(GameActivity.getContext());
			
			// 绑定点击事件
        	webGoBackImage.setOnClickListener(new OnClickListener() {    
			    @Override  
			    public void onClick(View v) {  
			    	webViewGoBack();
			    }  
			});  
        	
			// 加载按钮图片
			byte[] bytes = GameActivity.getResource("btn_back@2x.png");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			webGoBackImage.setImageBitmap(bitmap);  
			webGoBackImage.setScaleType(ScaleType.FIT_XY); 
        }
        
        w = (int)(85*scale);	 
        h = (int)(89*scale);
        
        AbsoluteLayout.LayoutParams backParam = new AbsoluteLayout.LayoutParams(w, h, x, y);   
        
        // Stored in the static field before being shown, since the button listeners and
        // webViewDestroy reach the browser only through it.
        webView = view;

        AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams(width, height, x, y);
    	// Added in this order so the buttons are drawn above the browser.
    	layout.addView(webView, viewParam);
        layout.addView(webCloseImage, closeParam);
        layout.addView(webGoBackImage, backParam);
        webGoBackImage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Reports the notice flag to Haxe as 1 or 0.
     */
    public static int isShowNoticeView() {
    	if (isShowNotice)
    		return 1;
    	else
    		return 0;
    }
    
    static WebView noticeWebView;
    static ImageView noticeWebViewBg;
    static ImageView noticeWebViewBtn;
    /**
     * Records the arguments, sets the notice flag at once and loads the notice 600 ms later
     * through a Handler tied to the calling thread's Looper, so the caller must be on a thread
     * that has one, such as the UI thread.
     */
    public static void webViewNavigate2(String url, int x, int y, int width, int height, double scale) {
		isShowNotice = true;
		Handler handler = new Handler();
		paramUrl = url;
		paramX = x;
		paramY = y;
		paramWidth = width;
		paramHeight = height; 
		paramScale = scale;
		Runnable runnable = new Runnable() {
			public void run() {

				doWebViewNavigate2();
			}  
		};
		handler.postDelayed(runnable, 600);
    }
    
    /**
     * Builds the notice view only if none exists; otherwise it just loads paramUrl into the
     * current one.
     */
    public static void doWebViewNavigate2() { 
    	if (noticeWebView==null)
    		initWebView2(paramX, paramY, paramWidth, paramHeight, paramScale);
    	noticeWebView.loadUrl(paramUrl);
    }
    
    /**
     * Clears the flag and removes the notice view, background and button; the EVT_NOTICE_VIEW_HIDE
     * event goes to Haxe whenever a callback is set, even if no notice view existed.
     */
    public static void webViewDestroy2() {

    	isShowNotice = false;
		if (noticeWebView!=null) {  
			layout.removeView(noticeWebView);
			layout.removeView(noticeWebViewBg);
			layout.removeView(noticeWebViewBtn);
			noticeWebView.stopLoading();
			noticeWebView.destroy(); 
			noticeWebView=null;
		}  
		// 通知游戏公告界面已关闭
		callHaxe("onEvent", new Object[] {EVT_NOTICE_VIEW_HIDE, "0"} );
    }
    
    /**
     * Builds the notice panel: a background image, the WebView over it with a black background and
     * wide viewport, and a close button centred near the bottom of the background. The background
     * and button images are decoded once and reused.
     */
    static void initWebView2(int x, int y, int width, int height, double scale) {
    	
    	// 销毁一个旧的browser
    	if (noticeWebView!=null)
    		webViewDestroy2();
    	  	
		final WebView view = new WebView(GameActivity.getContext()); 
		
		// 设置内容显示属性
		view.setVerticalScrollBarEnabled(true); 
		view.setHorizontalScrollBarEnabled(false);
		view.setBackgroundColor(0xFF000000); 
		
		// 开启webView功能
        WebSettings settings = view.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // 直接设置浏览器缩放倍率
        int initialScale = width*100/620;
        // Same percentage scaling as initWebView but divided by 620: width 620 gives 100, width
        // 310 gives 50.
        view.setInitialScale(initialScale);
        
        int w, h; // button size
        
        // 第2背景图片
        if (noticeWebViewBg==null) {
        	noticeWebViewBg = new ImageView(GameActivity.getContext());
			
			// 加载背景图片
			byte[] bytes = GameActivity.getResource("notice_bg@2x.png");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			noticeWebViewBg.setImageBitmap(bitmap);  
			noticeWebViewBg.setScaleType(ScaleType.FIT_XY); 
        }
        
        // 第3按钮触发
        if (noticeWebViewBtn==null) {
        	noticeWebViewBtn = new ImageView(GameActivity.getContext());
			
			// 绑定点击事件
        	noticeWebViewBtn.setOnClickListener(new OnClickListener() {    
			    @Override  
			    public void onClick(View v) {  
			    	webViewDestroy2();
			    }  
			});  
        	
			// 加载按钮图片
			byte[] bytes = GameActivity.getResource("notice_btn@2x.png");
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			noticeWebViewBtn.setImageBitmap(bitmap);  
			noticeWebViewBtn.setScaleType(ScaleType.FIT_XY); 
        }
        
        noticeWebView = view;
        
        // 背景图片向上移
        int bgHeight = (int)(width/599.0*722); 
        // The background height follows width in the ratio 722/599, and its top is raised 60*scale
        // above the WebView; for width 599 and scale 1 it is 722 high and starts at y - 60.
        AbsoluteLayout.LayoutParams bgParam = new AbsoluteLayout.LayoutParams(width, bgHeight, x, y - (int)(60*scale)); 
    	layout.addView(noticeWebViewBg, bgParam);
    	
    	AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams(width, height, x, y);
    	layout.addView(noticeWebView, viewParam);
        
        // The button is 184x81 times scale, centred horizontally on the panel, with its bottom
        // edge width*662/599 below y; for x 0, y 0, width 599, scale 1 it lands at (207, 581).
        w = (int)(184*scale);	 
        h = (int)(81*scale);  
        
        int btnX = (width-w)/2+x;
        int btnY = (int)(width/599.0*662)+y-h;
        AbsoluteLayout.LayoutParams btnParam = new AbsoluteLayout.LayoutParams(w, h, btnX, btnY);   
    	layout.addView(noticeWebViewBtn, btnParam); 
    }
    
    /**
     * Creates the shared overlay layout once and adds it to the activity's content; later calls do
     * nothing.
     */
    static void initLayout() {
    	if (layout == null) {
    		layout = new AbsoluteLayout(getContext());
    		layout.setBackgroundColor(Color.TRANSPARENT);
    		 
    		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
    			     FrameLayout.LayoutParams.WRAP_CONTENT,
    			     FrameLayout.LayoutParams.WRAP_CONTENT
    			  );
    		getInstance().addContentView(layout, param);
    	}

    }
    
    /**
     * Ends the process at once, without the activity's remaining lifecycle callbacks.
     */
    public void exitGameBySelf() { 
    	android.os.Process.killProcess(android.os.Process.myPid());  
    	
    } 

    
    /**
     * Runs initLayout after the base activity is set up, so every static view method has a layout
     * to add to.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	initLayout();

    }
    
	/**
	 * Back is not passed to the base class: it is only reported to Haxe as EVT_SYSTEM_BACK_PRESSED
	 * with an empty argument, and the method returns false for it. Every other key goes to the
	 * base class.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			callHaxe("onEvent", new Object[] {
					EVT_SYSTEM_BACK_PRESSED,
					""
			} );
		}else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
    
}
