/*
 * Subclasses map an album name to its storage directory File.
 */
package com.melbevo;

import java.io.File;

abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
