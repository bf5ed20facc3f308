/*
 * Stand-in for the data-binding runtime's base-adapters mapper (not served here); it maps no
 * layouts.
 */
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
