// Stand-in for the host platform: a value held per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
}
