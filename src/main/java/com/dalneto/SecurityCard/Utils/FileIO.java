/*
 * Static helpers for files addressed by path strings: existence and type checks, directory
 * creation under external storage, listing files of one extension in a chosen order, and
 * whole-file copy, save, load and delete. Failures are printed and reported as false or null
 * rather than thrown. getFilenames relies on getLastModified for its date orders, and the OrderBy
 * constants choose among its sorting branches.
 */
package com.dalneto.SecurityCard.Utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class FileIO {

	/**
	 * Despite the name, this returns true for any existing path, directories included.
	 */
	public static boolean isFile(final String file) {

		final File mFile = new File(file);

		return mFile.exists();

	}
	
	public static boolean isDirectory(final String dir) {

		final File mFolder = new File(dir);

		return mFolder.isDirectory();

	}

	/**
	 * Unlike the other methods, path is taken relative to the external storage root. mkdirs also
	 * creates missing parents and returns false if the directory already existed or could not be
	 * made.
	 */
	public static boolean mkDir(final String path) {

		final File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path);

		return mFile.mkdirs();

	}

	/**
	 * Returns null when the path does not exist, otherwise the modification time as a Date.
	 */
	public static Date getLastModified(final String file) {

		final File mFile = new File(file);

		return (mFile.exists() ? new Date(mFile.lastModified()) : null);

	}

	/**
	 * Returns null when path is not a directory. Otherwise it lists names ending in "." + ext, so
	 * ext "txt" matches "a.txt" but not "atxt"; NONE or any unknown order leaves the names in the
	 * order File.list gives.
	 */
	public static String[] getFilenames(final String path, final String ext, final int order) {

		final File mFolder = new File(path);

		String[] strFiles = null;

		if (mFolder.isDirectory()) {

			// Get all filenames.
			strFiles = mFolder.list(new FilenameFilter() {

				public boolean accept(final File dir, final String name) {

					return name.endsWith("." + ext);

				}

			});

			final List<String> mFiles = new ArrayList<String>();
			boolean bInsert;

			switch (order) {

				// Insertion sort: each name goes before the first listed name that is equal or
				// greater, ignoring case. Inserting "b" into [A, C]: "A" is smaller and "C" is
				// greater, so it lands at index 1, giving [A, b, C].
				case OrderBy.NAME_ASC:

					for (int i = 0; i < strFiles.length; i++) {

						bInsert = false;

						for (int j = 0; j < mFiles.size(); j++) {

							if (mFiles.get(j).compareToIgnoreCase(strFiles[i]) >= 0) {

								mFiles.add(j, strFiles[i]);

								bInsert = true;

								break;

							}

						}

						if (!bInsert) {

							mFiles.add(strFiles[i]);

						}

					}

					strFiles = mFiles.toArray(new String[mFiles.size()]);

					break;

				case OrderBy.NAME_DESC:

					for (int i = 0; i < strFiles.length; i++) {

						bInsert = false;

						for (int j = 0; j < mFiles.size(); j++) {

							// Mirrors the ascending case: each name goes before the first name
							// that is smaller, so larger names stay in front.
							if (mFiles.get(j).compareToIgnoreCase(strFiles[i]) < 0) {

								mFiles.add(j, strFiles[i]);

								bInsert = true;

								break;

							}

						}

						if (!bInsert) {

							mFiles.add(strFiles[i]);

						}

					}

					strFiles = mFiles.toArray(new String[mFiles.size()]);

					break;

				case OrderBy.DATE_ASC:

				case OrderBy.DATE_DESC:

					// Keys are the modification time in milliseconds, a slash and the name, so
					// files with equal times stay separate. The TreeMap orders these keys as
					// strings, e.g. "1500/a" before "1500/b".
					final SortedMap<String, String> mFilesMap = new TreeMap<String, String>();

					for (int i = 0; i < strFiles.length; i++) {

						mFilesMap.put(getLastModified(path + "/" + strFiles[i]).getTime() + "/" + strFiles[i], strFiles[i]);

					}

					if (order == OrderBy.DATE_ASC) {

						for (final String strKey : mFilesMap.keySet()) {

							mFiles.add(mFilesMap.get(strKey));

						}

					} else {

						// Putting each entry at the front reverses the map's ascending order.
						for (final String strKey : mFilesMap.keySet()) {

							mFiles.add(0, mFilesMap.get(strKey));

						}

					}

					strFiles = mFiles.toArray(new String[mFiles.size()]);

					break;

			}

		}

		return strFiles;

	}

	/**
	 * Copies in 1 KB chunks, replacing any existing target. Returns false if source does not exist
	 * or an IOException occurs, e.g. when source is a directory; both streams are closed in either
	 * case.
	 */
	public static boolean copy(final String source, final String target) {

		boolean bIsSuccess = false;

		if (isFile(source)) {

			final byte[] bBuffer = new byte[1024];

			FileInputStream mIn = null;
			FileOutputStream mOut = null;

			try {

				mIn = new FileInputStream(source);
				mOut = new FileOutputStream(target);

				int nRead;

				while ((nRead = mIn.read(bBuffer)) != -1) {

					mOut.write(bBuffer, 0, nRead);

				}

				bIsSuccess = true;

			} catch (IOException ex) {

				ex.printStackTrace();

			} finally {

				if (mIn != null) {

					try {

						mIn.close();

					} catch (Exception ex) {

						ex.printStackTrace();

					}

				}

				if (mOut != null) {

					try {

						mOut.close();

					} catch (Exception ex) {

						ex.printStackTrace();

					}

				}

			}

		}

		return bIsSuccess;

	}

	/**
	 * Writes content in the default charset, replacing any existing file; returns true only if the
	 * write finished.
	 */
	public static boolean save(final String file, final String content) {

		boolean bIsSuccess = false;
		FileOutputStream mOut = null;

		try {

			mOut = new FileOutputStream(file);
			mOut.write(content.getBytes());

			bIsSuccess = true;

		} catch (IOException ex) {

			ex.printStackTrace();

		} finally {

			if (mOut != null) {

				try {

					mOut.close();

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

		}

		return bIsSuccess;

	}

	/**
	 * Reads the whole file with the default charset in 1 KB chunks. Returns null on any
	 * IOException, such as a missing file; the finally block still closes the stream before that
	 * return.
	 */
	public static String load(final String file) {

		final StringBuffer mContent = new StringBuffer();
		FileInputStream mIn = null;

		try {

			mIn = new FileInputStream(file);

			final InputStreamReader mReader = new InputStreamReader(mIn);
			final char[] cBuffer = new char[1024];
			int nRead;

			while ((nRead = mReader.read(cBuffer)) != -1) {

				mContent.append(cBuffer, 0, nRead);

			}

		} catch (IOException ex) {

			ex.printStackTrace();

			return null;

		} finally {

			if (mIn != null) {

				try {

					mIn.close();

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

		}

		return mContent.toString();

	}

	/**
	 * Deletes only regular files; a directory or missing path gives false without an attempt.
	 */
	public static boolean delete(final String file) {

		final File mFile = new File(file);

		return (mFile.isFile() ? mFile.delete() : false);

	}

	/**
	 * Order codes for getFilenames; as compile-time constants they serve as its switch labels, and
	 * NONE matches no case, so it leaves the listing unsorted.
	 */
	public class OrderBy {

		public static final int NONE = 0;
		public static final int NAME_ASC = 1;
		public static final int NAME_DESC = 2;
		public static final int DATE_ASC = 3;
		public static final int DATE_DESC = 4;

	}

}
