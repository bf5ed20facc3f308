/*
 * Stand-in for the data-binding runtime's DataBinderMapper, which no registry here serves: only
 * what the app's DataBinderMapperImpl uses.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** The mappers of the modules this one depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
