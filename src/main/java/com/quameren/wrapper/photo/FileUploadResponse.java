package com.quameren.wrapper.photo;

/**
 * Marks the screen that answers the web page's file uploads.
 */
public interface FileUploadResponse {
}
