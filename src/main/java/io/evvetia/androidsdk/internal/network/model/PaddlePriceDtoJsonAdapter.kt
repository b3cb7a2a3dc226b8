/*
 * Reads and writes PaddlePriceDto as a JSON object with keys price and locale, using a boxed Float
 * adapter and a String adapter fetched from Moshi once. Unknown keys are skipped and missing ones
 * leave the field null, so no key is required.
 */
package io.evvetia.androidsdk.internal.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class PaddlePriceDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaddlePriceDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("price", "locale")

    /**
     * javaObjectType asks for the boxed java.lang.Float, so a JSON null can be held rather than
     * forced into a primitive.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
        emptySet(), "price")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "locale")

    /**
     * 36 = 21 prefix chars + 14 for PaddlePriceDto + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PaddlePriceDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PaddlePriceDto {
        var price: Float? = null
        var locale: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the key appears twice, the later value overwrites the earlier one; e.g.
                // {"price":1.5,"price":2} yields 2.0.
                0 -> price = nullableFloatAdapter.fromJson(reader)
                1 -> locale = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PaddlePriceDto(
            price = price,
            locale = locale,
        )
    }

    override fun toJson(writer: JsonWriter, dto: PaddlePriceDto?) {
        if (dto == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("price")
        nullableFloatAdapter.toJson(writer, dto.price)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, dto.locale)
        writer.endObject()
    }
}
