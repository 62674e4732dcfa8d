/*
 * Maps local ids to file paths: saves a pairing, resolves an id to its path, removes an id, and
 * exposes the user id.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVFileAbilityProvider extends Proxiable {

    boolean removeLocalId(String s);

    String decodeLocalIdToPath(String localId);

    boolean savePathAndLocalId(String tempPath, String localId);

    String getUserId();

}
