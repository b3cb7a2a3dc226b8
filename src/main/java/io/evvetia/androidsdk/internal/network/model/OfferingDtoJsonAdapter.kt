/*
 * Converts OfferingDto to and from a JSON object with keys appid, identifier and skus, using
 * per-field adapters that Moshi supplies once at construction. Reading walks the object's names,
 * matches each against a fixed options table by index and stores the value in a local, so absent
 * keys stay null. Writing emits all three keys in a fixed order. One string adapter is shared by
 * appid and identifier, and the skus list adapter parses each element with whatever adapter Moshi
 * holds for SkuDto.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class OfferingDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfferingDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("appid", "identifier", "skus")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "appid")

    private val nullableListOfSkuDtoAdapter: JsonAdapter<List<SkuDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SkuDto::class.java),
        emptySet(), "skus")

    /**
     * Capacity 33 is the exact length of the result: 21 for the prefix, 11 for OfferingDto and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("OfferingDto").append(')')
    }

    override fun fromJson(reader: JsonReader): OfferingDto {
        var appid: String? = null
        var identifier: String? = null
        var skus: List<SkuDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> appid = nullableStringAdapter.fromJson(reader)
                1 -> identifier = nullableStringAdapter.fromJson(reader)
                2 -> skus = nullableListOfSkuDtoAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OfferingDto(
            appid = appid,
            identifier = identifier,
            skus = skus
        )
    }

    override fun toJson(writer: JsonWriter, dto: OfferingDto?) {
        if (dto == null) {
            // A null value is refused here, so callers writing a nullable OfferingDto must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("appid")
        nullableStringAdapter.toJson(writer, dto.appid)
        writer.name("identifier")
        nullableStringAdapter.toJson(writer, dto.identifier)
        writer.name("skus")
        nullableListOfSkuDtoAdapter.toJson(writer, dto.skus)
        writer.endObject()
    }
}
