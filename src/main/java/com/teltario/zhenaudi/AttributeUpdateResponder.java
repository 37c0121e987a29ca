/*
 * Once a gateway control call succeeds, this responder writes the integer that was sent into the
 * datastore's copy of the given attribute. The attribute is matched by its attribute, EUI64,
 * endpoint and cluster ids and its data type.
 */
package com.teltario.zhenaudi;

import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeAttrbute;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;

class AttributeUpdateResponder extends AsyncGatewayControlResponder {
    final DeviceDetailFragment fragment;;
    final SmartHomeAttrbute attr;
    final int attrValue;
    AttributeUpdateResponder(DeviceDetailFragment f, SmartHomeAttrbute a, int v) {
        fragment = f;
        attr = a;
        attrValue = v;
    }
    @Override
    public void onSuccess() {
        // A null attribute skips the datastore write, so the success has no local effect.
        if(attr != null)
            RemoteDatastore.get().UpdateAttrbute(
                    attr.getAttribute_Id(), attr.getEUI64(), attr.getEndPointId(),
                    attr.getClusterId(), attr.getDataType(), String.valueOf(attrValue));
    }
}
