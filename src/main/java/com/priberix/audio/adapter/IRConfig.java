/*
 * Groups three marker annotation types for the recording format, encoder and source. They have no
 * members and, with SOURCE retention, are kept only in source.
 */
package com.priberix.audio.adapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRConfig {
    //录音的编码格式
    @Retention(RetentionPolicy.SOURCE)
    @interface Format {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Encoder {
    }

    //录音的源
    @Retention(RetentionPolicy.SOURCE)
    @interface Source {
    }
}
