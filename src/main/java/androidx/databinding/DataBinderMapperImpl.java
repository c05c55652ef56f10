package androidx.databinding;

/**
 * The app's root binding mapper that DataBindingUtil loads (the data-binding compiler writes it): it joins
 * the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.landeto.gdm.smartline.DataBinderMapperImpl());
    }
}
