/*
 * Stand-in for Tencent MSDK's CallbackRet, which the shell names but does not read.
 */
package com.tencent.msdk.api;

public class CallbackRet {
}
