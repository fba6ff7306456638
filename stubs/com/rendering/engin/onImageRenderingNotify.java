// Stand-in for the callback of the video converter library com.rendering.engin, which can't be
// had here: the replacement ScreenCaptureLibrary calls it.
package com.rendering.engin;

public interface onImageRenderingNotify {
	void OnStart();

	void OnError(String error);

	void OnComplete(String fileName);
}
