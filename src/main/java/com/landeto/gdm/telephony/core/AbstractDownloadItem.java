/*
 * Base for downloadable media: subclasses supply start, path and id, while equality and hashing
 * depend only on path and id, so separate instances with matching values count as equal.
 */
package com.landeto.gdm.telephony.core;

public abstract class AbstractDownloadItem {

	public abstract void start();

	public abstract String getPath();

	public abstract String getId();

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o instanceof AbstractDownloadItem) {
			AbstractDownloadItem other = (AbstractDownloadItem) o;

			String thisPath = getPath();
			String thisId = getId();
			String otherPath = other.getPath();
			String otherId = other.getId();
			boolean equalPaths = thisPath != null ? thisPath.equals(otherPath) : otherPath == null;
			boolean equalIds = thisId != null ? thisId.equals(otherId) : otherId == null;
			isEqual = equalPaths && equalIds;
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		String thisPath = getPath();
		String thisId = getId();
		int result = thisPath != null ? thisPath.hashCode() : 0;
		// Nulls hash as 0, so a null path with an id hashing to h gives 31 * 0 + h = h.
		result = 31 * result + (thisId != null ? thisId.hashCode() : 0);
		return result;
	}
}
