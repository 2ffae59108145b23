/*
 * Value type that pairs a content URI with a descendants flag; two triggers are equal only when
 * both fields match.
 */
package app.work

import android.net.Uri

/**
 * A trigger observing [uri] for content changes.
 *
 * @property uri content uri to observe.
 * @property notifyForDescendants whether changes to descendants of [uri] also count.
 */
class ContentUriTrigger(
    val uri: Uri,
    val notifyForDescendants: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an exact class match, so a subclass instance never equals a base instance.
        if (javaClass != other?.javaClass) return false
        other as ContentUriTrigger
        if (uri != other.uri) return false
        return notifyForDescendants == other.notifyForDescendants
    }

    /**
     * Folds in the flag with 1231 and 1237, the values Boolean.hashCode uses, so equal triggers
     * hash alike.
     */
    override fun hashCode(): Int = uri.hashCode() * 31 + (if (notifyForDescendants) 1231 else 1237)
}
