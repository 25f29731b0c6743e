/*
 * Plain stand-in for the platform's ILocaleString: a text per locale.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
}
