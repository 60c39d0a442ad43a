package com.alibaba.aoq.clientsdk;

import android.view.View;

/**
 * Where a video is drawn: a SurfaceView or a TextureView.
 */
public class AoqVideoCanvas {
    public View view;
    public AoqRenderMode renderMode;
}
