// Stand-in for the camera SDK's render helpers: a touch listener for the video view that keeps its settings.
package com.mars.partial;

import android.view.MotionEvent;
import android.view.View;

import com.mars.cloud.P2PTunnel;

public class RenderTools {
    // Keeps the render view, the pan/tilt targets and the image size; it handles no touches.
    public static class DefaultRenderViewTouchListener implements View.OnTouchListener {
        private View mRender;
        private int mChannelV = -1, mChannelH = -1;
        private P2PTunnel mTunnelV, mTunnelH;
        private boolean mFlipV, mFlipH;
        private int mImageWidth, mImageHeight;

        public void SetRender(View render) {
            mRender = render;
        }

        public void SetPTZControllerV(int channel, P2PTunnel tunnel, boolean flip) {
            mChannelV = channel;
            mTunnelV = tunnel;
            mFlipV = flip;
        }

        public void SetPTZControllerH(int channel, P2PTunnel tunnel, boolean flip) {
            mChannelH = channel;
            mTunnelH = tunnel;
            mFlipH = flip;
        }

        public void SetImageSize(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }
}
