/*
 * Enumerates two kinds of network request: a version check and an image upload.
 */
package app.net;

public enum RequestType {
    CheckVersion,
    UploadImage
}
