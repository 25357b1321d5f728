/*
 * Adds nothing to FileProvider, so every behavior comes from the support library class.
 */
package com.mivorio.dev736739.app832459;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
