/*
 * Limits annotated ints to 0, 1, 2 or 3 for lint checks; kept in source only.
 */
package com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({0, 1, 3, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
