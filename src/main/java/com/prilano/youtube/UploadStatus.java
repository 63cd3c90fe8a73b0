/*
 * VideoUploader reports either NOT_AUTHORIZED alone, or AUTHORIZED, IN_PROGRESS and then UPLOADED
 * or ERROR.
 */
package com.prilano.youtube;

/**
 * States a YouTube upload reports to its UploadListener, in the order they happen.
 */
public enum UploadStatus {
    NOT_AUTHORIZED, AUTHORIZED, IN_PROGRESS, UPLOADED, ERROR
}
