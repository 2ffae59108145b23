/*
 * Immutable identity for a media period: the period's uid, its ad group and ad index (-1 when not
 * an ad), a window sequence number and the index of the next ad group. The shorter constructors
 * fill the ad fields with -1 and delegate to the full five-argument constructor. equals and
 * hashCode use all five fields, so ids that differ only in nextAdGroupIndex are distinct.
 */
package app.media;

public final class MediaPeriodId {
    public final int adGroupIndex;
    public final int adIndex;
    public final int nextAdGroupIndex;
    public final Object periodUid;
    public final long windowSequenceNumber;

    public MediaPeriodId(int nextAdGroupIndex, long windowSequenceNumber, Object periodUid) {
        this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
    }

    public final MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
        MediaPeriodId mediaPeriodId;
        // When the new uid equals the current one, no object is allocated and this is returned.
        // Otherwise every other field is carried over unchanged.
        if (this.periodUid.equals(newPeriodUid)) {
            mediaPeriodId = this;
        } else {
            mediaPeriodId = new MediaPeriodId(newPeriodUid, this.adGroupIndex, this.adIndex, this.windowSequenceNumber, this.nextAdGroupIndex);
        }
        return mediaPeriodId;
    }

    public final boolean isAd() {
        return this.adGroupIndex != -1;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        boolean fieldsMatch;
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaPeriodId)) {
            return false;
        }
        MediaPeriodId mediaPeriodId = (MediaPeriodId) obj;
        if (this.periodUid.equals(mediaPeriodId.periodUid) && this.adGroupIndex == mediaPeriodId.adGroupIndex && this.adIndex == mediaPeriodId.adIndex && this.windowSequenceNumber == mediaPeriodId.windowSequenceNumber) {
            fieldsMatch = true;
        } else {
            fieldsMatch = false;
        }
        if (!fieldsMatch || this.nextAdGroupIndex != mediaPeriodId.nextAdGroupIndex) {
            result = false;
        }
        return result;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // windowSequenceNumber is cast to int, so only its low 32 bits affect the hash. Ids that
        // differ only above those bits still compare unequal in equals.
        return ((((((((this.periodUid.hashCode() + 527) * 31) + this.adGroupIndex) * 31) + this.adIndex) * 31) + ((int) this.windowSequenceNumber)) * 31) + this.nextAdGroupIndex;
    }

    public MediaPeriodId(long windowSequenceNumber, Object periodUid) {
        this(periodUid, -1, -1, windowSequenceNumber, -1);
    }

    public MediaPeriodId(Object periodUid) {
        // Delegates with windowSequenceNumber -1, and the next constructor then sets both ad
        // indices and nextAdGroupIndex to -1.
        this(-1L, periodUid);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndex, long windowSequenceNumber, int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndex = adIndex;
        this.windowSequenceNumber = windowSequenceNumber;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }
}
