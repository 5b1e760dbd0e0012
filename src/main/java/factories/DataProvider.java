package factories;

import providers.InstanceProvider;

/** Supplies a data object, such as a configuration. */
public interface DataProvider extends InstanceProvider {
}
