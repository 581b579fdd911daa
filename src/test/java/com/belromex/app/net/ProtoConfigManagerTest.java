/*
 * Checks how ProtoConfigManager.getProtoConfig matches a request builder to its ProtoConfig entry.
 * One test reads the private registration list by reflection, counts the entries for the
 * hot-merchant condition builder and expects lookup to return the first of them. The other tests
 * check the login request's message id, response class and RSA encryption. They also check that a
 * builder that was never registered, or a built message passed instead of a builder, gives null.
 */
package com.belromex.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import cynonor.CsLogin;
import cynonor.CsMerchant;
import cynonor.CsMsgid;
import cynonor.CsPdu;

/**
 * The rules that the lookup of a request's protocol settings rests on.
 */
public class ProtoConfigManagerTest {

    @Test
    public void firstRegistrationOfABuilderWins() throws Exception {
        ProtoConfigManager manager = ProtoConfigManager.getInstance();
        // Reflection reaches the private list because the order of its entries decides which
        // config the lookup returns.
        Field field = ProtoConfigManager.class.getDeclaredField("mProtoConfigList");
        field.setAccessible(true);
        List<?> list = (List<?>) field.get(manager);
        int first = -1;
        int registrations = 0;
        for (int i = 0; i < list.size(); i++) {
            if (((ProtoConfig) list.get(i)).mRequestBuilderClazz == CsMerchant.GetHotMerchantCondRequest.Builder.class) {
                registrations++;
                if (first < 0) {
                    first = i;
                }
            }
        }
        // Exactly two registrations are required, so the test fails instead of passing trivially
        // if one of them goes away.
        assertEquals(2, registrations);
        assertSame(list.get(first), manager.getProtoConfig(CsMerchant.GetHotMerchantCondRequest.newBuilder()));
    }

    @Test
    public void loginIsSentWithRsaAndItsOwnResponse() {
        ProtoConfig config = ProtoConfigManager.getInstance().getProtoConfig(CsLogin.LoginRequest.newBuilder());
        assertEquals(CsMsgid.YssCSProtoMsgId.MSGID_LOGIN_REQUEST, config.mMsgId);
        assertEquals(CsLogin.LoginResponse.class, config.mResponseClazz);
        assertEquals(CsPdu.CSPDUEncryptMethod.ENCRYPT_METHOD_RSA, config.mEncryptMethod);
    }

    @Test
    public void unregisteredBuilderOrBuiltMessageFindsNothing() {
        ProtoConfigManager manager = ProtoConfigManager.getInstance();
        assertNull(manager.getProtoConfig(CsPdu.CSPDU.newBuilder()));
        assertNull(manager.getProtoConfig(CsLogin.LoginRequest.newBuilder().build()));
    }
}
