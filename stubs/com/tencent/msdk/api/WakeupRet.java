/*
 * Stand-in for Tencent MSDK's WakeupRet, which the shell names but does not read.
 */
package com.tencent.msdk.api;

public class WakeupRet {
}
