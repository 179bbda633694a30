/*
 * Stand-in for Tencent MSDK's RelationRet, which the shell names but does not read.
 */
package com.tencent.msdk.remote.api;

public class RelationRet {
}
