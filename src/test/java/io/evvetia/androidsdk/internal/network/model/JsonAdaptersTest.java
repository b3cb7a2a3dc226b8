/*
 * Checks the Moshi adapters of the network DTOs from three sides. Reading skips unknown keys,
 * writing and then reading a PermissionDto gives an equal object, and converting a SkuBaseDto with
 * a missing field fails with a DTOException.
 */
package io.evvetia.androidsdk.internal.network.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.junit.Test;

import java.io.IOException;
import java.util.Collections;

import io.evvetia.androidsdk.internal.network.model.utils.DTOException;
import io.evvetia.androidsdk.model.Entitlement;
import io.evvetia.androidsdk.model.Store;

public class JsonAdaptersTest {

    private final Moshi moshi = new Moshi.Builder().build();

    @Test
    public void unknownKeysAreSkipped() throws IOException {
        // The nested "extra" object and its array must be skipped whole so that price and locale,
        // which come after it, are read; a JSON null locale leaves the field null.
        PaddlePriceDto price = moshi.adapter(PaddlePriceDto.class).fromJson("{\"extra\":{\"a\":[1]},\"price\":9.5,\"locale\":null}");
        assertEquals(9.5f, price.getPrice(), 0f);
        assertNull(price.getLocale());
    }

    @Test
    public void writeThenReadGivesTheSameObject() throws IOException {
        PermissionDto permission = new PermissionDto("fullPermission", Entitlement.SUBSCRIPTION, 1700000000000L,
                Collections.singletonList(new SkuBaseDto("month", "membership_package_1month", Store.PLAY_STORE)));
        JsonAdapter<PermissionDto> adapter = moshi.adapter(PermissionDto.class);
        String json = adapter.toJson(permission);
        assertEquals(permission, adapter.fromJson(json));
        // Checks that the written key is the snake-case expires_date and that the long is written
        // as a whole number, beyond the round trip matching.
        assertEquals(true, json.contains("\"expires_date\":1700000000000"));
    }

    @Test
    public void skuBaseRefusesAMissingField() {
        SkuBaseDto dto = new SkuBaseDto("month", null, Store.PADDLE);
        // The null second argument is the missing productId, so the conversion throws and its
        // message names identifier/productId.
        DTOException e = assertThrows(DTOException.class, dto::toSkuBase$cryptoclub);
        assertEquals("Unexpected SkuBase data format: missing identifier/productId", e.getMessage());
    }
}
