// Stand-in for the Tencent IM SDK (imsdk 5.1.62): names a revoked message; the stand-in never revokes, so none is ever made.
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
}
