// Stand-in for ImageFileSelector's ErrorResult (com.sw926.imagefileselector) for local runs under Robolectric.
package com.sw926.imagefileselector;

public enum ErrorResult {
    error
}
