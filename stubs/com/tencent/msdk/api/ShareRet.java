/*
 * Stand-in for Tencent MSDK's ShareRet, which the shell names but does not read.
 */
package com.tencent.msdk.api;

public class ShareRet {
}
