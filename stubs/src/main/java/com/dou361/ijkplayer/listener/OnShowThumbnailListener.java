/* Stand-in for the dou361 ijkplayer fork (com.dou361.ijkplayer): fills the player's thumbnail image. */
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {

    void onShowThumbnail(ImageView ivThumbnail);
}
