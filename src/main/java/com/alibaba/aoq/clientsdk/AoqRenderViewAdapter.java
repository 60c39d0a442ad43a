package com.alibaba.aoq.clientsdk;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Joins a SurfaceView or TextureView to the native renderer. It follows the view's surface
 * callbacks and keeps the current Surface and its size, which the renderer reads.
 */
final class AoqRenderViewAdapter implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    @Nullable
    private SurfaceView surfaceView;
    @Nullable
    private TextureView textureView;

    // Read by the native renderer. surface is null while the view has none.
    @Nullable
    Surface surface;
    int width;
    int height;
    /** A Surface made from a TextureView's SurfaceTexture belongs to this adapter, which releases it. */
    private boolean ownsSurface;

    private AoqRenderViewAdapter() {
    }

    @NonNull
    static AoqRenderViewAdapter attach(@NonNull View view) {
        AoqRenderViewAdapter adapter = new AoqRenderViewAdapter();
        if (view instanceof SurfaceView) {
            adapter.surfaceView = (SurfaceView) view;
            SurfaceHolder holder = adapter.surfaceView.getHolder();
            holder.addCallback(adapter);
            Surface current = holder.getSurface();
            if (current != null && current.isValid()) {
                Rect frame = holder.getSurfaceFrame();
                adapter.keepSurface(current, false, frame.width(), frame.height());
            }
        } else if (view instanceof TextureView) {
            adapter.textureView = (TextureView) view;
            adapter.textureView.setSurfaceTextureListener(adapter);
            SurfaceTexture texture = adapter.textureView.getSurfaceTexture();
            if (texture != null) {
                adapter.keepSurface(new Surface(texture), true, view.getWidth(), view.getHeight());
            }
        }
        return adapter;
    }

    void detach() {
        if (this.surfaceView != null) {
            this.surfaceView.getHolder().removeCallback(this);
            this.surfaceView = null;
        }
        // A newer adapter on the same view may have set its own listener already; that one stays.
        if (this.textureView != null) {
            if (this.textureView.getSurfaceTextureListener() == this) {
                this.textureView.setSurfaceTextureListener(null);
            }
            this.textureView = null;
        }
        releaseSurface();
    }

    private void keepSurface(@NonNull Surface newSurface, boolean owned, int newWidth, int newHeight) {
        if (newSurface != this.surface) {
            releaseSurface();
        }
        this.surface = newSurface;
        this.ownsSurface = owned;
        this.width = newWidth;
        this.height = newHeight;
    }

    private void releaseSurface() {
        if (this.surface != null && this.ownsSurface) {
            this.surface.release();
        }
        this.surface = null;
        this.ownsSurface = false;
        this.width = 0;
        this.height = 0;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Rect frame = holder.getSurfaceFrame();
        keepSurface(holder.getSurface(), false, frame.width(), frame.height());
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int newWidth, int newHeight) {
        keepSurface(holder.getSurface(), false, newWidth, newHeight);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseSurface();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int newWidth, int newHeight) {
        keepSurface(new Surface(texture), true, newWidth, newHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int newWidth, int newHeight) {
        this.width = newWidth;
        this.height = newHeight;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
