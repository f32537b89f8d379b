/* Stand-in for the Baidu face SDK (liveness camera engine), which is not served: plain settings and a camera-less liveness screen. */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadLeftOrRight
}
