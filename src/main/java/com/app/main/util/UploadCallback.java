package com.app.main.util;

import com.app.common.upload.UploadMessage;

/**
 * The personal centre's upload callback.
 */
public interface UploadCallback extends OssUploader.Listener<UploadMessage> {
}
