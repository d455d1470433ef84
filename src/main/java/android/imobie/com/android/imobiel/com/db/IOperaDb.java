/*
 * Contract for provider-backed stores: list, delete, insert, permission probe.
 */
package android.imobie.com.android.imobiel.com.db;

import java.util.List;

public interface IOperaDb<T> {
    List<T> queryAll();

    boolean delete(String id);

    boolean insert(T bean);

    boolean CheckPermission();
}
