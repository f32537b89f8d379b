/* Stand-in for the Baidu face SDK (liveness camera engine), which is not served: plain settings and a camera-less liveness screen. */
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    public List<LivenessTypeEnum> livenessTypeList;
    public boolean livenessRandom;
    public float blurnessValue;
    public float brightnessValue;
    public int cropFaceValue;
    public int headPitchValue;
    public int headRollValue;
    public int headYawValue;
    public int minFaceSize;
    public float notFaceValue;
    public float occlusionValue;
    public boolean isCheckFaceQuality;
    public int faceDecodeNumberOfThreads;
}
