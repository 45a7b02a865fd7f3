package com.app.common.upload;

/**
 * The tag the personal centre's uploads carry (it passes none).
 */
public interface UploadMessage {
}
