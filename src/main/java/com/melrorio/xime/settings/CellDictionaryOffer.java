/*
 * Describes one downloadable dictionary offer by numeric source id, name, category, entry count
 * and download size. It derives a string id from the source id and compares, hashes and prints all
 * five fields.
 */
package com.melrorio.xime.settings;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

/**
 * 单条网页词库条目。
 */
public final class CellDictionaryOffer {
	/** 搜狗来源 id。 */
	public final int sourceId;
	/** 词库名称。 */
	public final String name;
	/** 分类。 */
	public final String category;
	/** 词条数。 */
	public final int entryCount;
	/** 下载字节数。 */
	public final int downloadBytes;

	/**
	 * Parameters come in a different order than the fields: name and category first, then
	 * sourceId, entryCount and downloadBytes. Name and category must be non-null for equals and
	 * hashCode.
	 */
	public CellDictionaryOffer(String name, String category, int sourceId, int entryCount, int downloadBytes) {
		this.sourceId = sourceId;
		this.name = name;
		this.category = category;
		this.entryCount = entryCount;
		this.downloadBytes = downloadBytes;
	}

	/** 词库 id：`sogou_<sourceId>`。 */
	public final String getId() {
		// The id depends only on sourceId, so two offers with equal sourceId but different other
		// fields share an id yet are not equal.
		return "sogou_" + this.sourceId;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("CellDictionaryOffer(sourceId=");
		sb.append(this.sourceId);
		sb.append(", name=");
		sb.append(this.name);
		sb.append(", category=");
		sb.append(this.category);
		sb.append(", entryCount=");
		sb.append(this.entryCount);
		sb.append(", downloadBytes=");
		return ZoomValue$$ExternalSyntheticOutline0.m(sb, this.downloadBytes, ")");
	}

	@Override
	public final int hashCode() {
		// Hashes the same five fields that equals compares, in declaration order with multiplier
		// 31, which keeps the two consistent.
		return Integer.hashCode(this.downloadBytes) + ZoomValue$$ExternalSyntheticOutline0.m(this.entryCount, CameraState$Type$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m(Integer.hashCode(this.sourceId) * 31, 31, this.name), 31, this.category), 31);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CellDictionaryOffer) {
			CellDictionaryOffer other = (CellDictionaryOffer) obj;
			if (this.sourceId == other.sourceId && this.name.equals(other.name) && this.category.equals(other.category) && this.entryCount == other.entryCount && this.downloadBytes == other.downloadBytes) {
				return true;
			}
		}
		return false;
	}
}
