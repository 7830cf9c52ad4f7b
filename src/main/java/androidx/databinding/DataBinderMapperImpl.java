package androidx.databinding;

/**
 * The root mapper that the data binding compiler writes for the app: DataBindingUtil looks it up
 * under this name and it hands each layout to the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.bradazo.parent.DataBinderMapperImpl());
  }
}
