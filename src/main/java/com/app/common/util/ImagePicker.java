package com.app.common.util;

import lib.app.chat.util.MediaPicker;

/**
 * The gallery picker under the name the personal centre uses: the chat's MediaPicker
 * (pickImage / pickVideo with the single-or-multiple flag).
 */
public class ImagePicker extends MediaPicker {
}
