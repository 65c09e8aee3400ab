/*
 * Callback receiving the emoji string the user clicked.
 */
package com.fennebex.modi.selfie.photoeditor.interfaces;

public interface EmojiListener {

    void onEmojiClick(String emojiUnicode);
}
