package com.melrorio.xime.ui.theme;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;

import com.melrorio.xime.platform.AndroidPlatform;
import com.melrorio.xime.platform.DeviceVendor;
import com.melrorio.xime.util.FileLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.json.JsonLiteralSerializer;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;

/**
 * Shared initializer whose result is chosen by {@link #classId}.
 */
public final class LiquidShaderSupplier implements Function0 {
    /**
     * Selects what invoke() returns: 0 lens shader, 4 placeholder gradient, 5 refraction shader, 6
     * Samsung blur API, 7 kotlin.Unit descriptor, 8 to 11 JSON descriptors, any other value the
     * JSON array descriptor.
     */
    public final int classId;

    /**
     * The serializer is ignored; this constructor always selects id 7.
     */
    public LiquidShaderSupplier(ObjectSerializer serializer) {
        this.classId = 7;
    }

    @Override
    public final Object invoke() {
        Object created;
        switch (this.classId) {
            // Any Throwable while building the shader gives null. The Lazy caches that null, so
            // creation is not retried.
            case 0:
                try {
                    LiquidShaderFactory.initialize();
                    created = LiquidShaderFactory.createLensShader();
                } catch (Throwable ignored) {
                    created = null;
                }
                return created;
            case 1:
                return Boolean.FALSE;
            case 2:
                return null;
            case 3:
                return null;
            case 4:
                return new LinearGradient(0f, 0f, 1f, 0f, 0, 0, Shader.TileMode.CLAMP);
            case 5:
                try {
                    LiquidShaderFactory.initialize();
                    created = LiquidShaderFactory.createRefractionShader();
                } catch (Throwable ignored) {
                    created = null;
                }
                return created;
            case 6:
                Object api;
                // Reflection runs only on Samsung devices with window blur enabled; all others get
                // null at once.
                if (AndroidPlatform.getVendor() == DeviceVendor.SAMSUNG && AndroidPlatform.windowBlur) {
                    try {
                        // A missing class, constructor, field or method throws. That is caught
                        // below, logged, and the result becomes null.
                        Class<?> blurInfoClass = Class.forName("android.view.SemBlurInfo");
                        Class<?> blurInfoBuilderClass = Class.forName("android.view.SemBlurInfo$Builder");
                        Constructor<?> builderCtor = blurInfoBuilderClass.getConstructor(new Class[]{Integer.TYPE});
                        Field blurModeWindow = blurInfoClass.getField("BLUR_MODE_WINDOW");
                        // The field is static, so no instance is passed.
                        int windowMode = blurModeWindow.getInt(null);
                        api = new SamsungWindowBlur.Api(
                                builderCtor,
                                windowMode,
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setRadius", Integer.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundColor", Integer.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundCornerRadius", Float.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "build"),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(View.class, "semSetBlurInfo", blurInfoClass)
                        );
                    } catch (Throwable e) {
                        // Failures are wrapped as a Result so one path can log the cause and then
                        // turn it into null.
                        api = ResultKt.createFailure(e);
                    }
                    Throwable cause = Result.exceptionOrNull_impl(api);
                    if (cause != null) {
                        FileLogger.INSTANCE.w("SamsungWindowBlur", "One UI live window blur API unavailable", cause);
                    }
                    if (api instanceof Result.Failure) {
                        api = null;
                    }
                    return (SamsungWindowBlur.Api) api;
                }
                return null;
            // The name is not blank and the kind is OBJECT, not CLASS, so the descriptor branch is
            // the one taken. The descriptor stays null only on the other two branches.
            case 7: {
                // Descriptor of the object serializer for kotlin.Unit.
                Object descriptor = null;
                SerialDescriptor[] typeParameters = new SerialDescriptor[0];
                if (!StringsKt.isBlank("kotlin.Unit")) {
                    StructureKind classKind = StructureKind.CLASS.INSTANCE;
                    StructureKind objectKind = StructureKind.OBJECT.INSTANCE;
                    if (objectKind != classKind) {
                        ClassSerialDescriptorBuilder builder = new ClassSerialDescriptorBuilder("kotlin.Unit");
                        builder.annotations = EmptyList.INSTANCE;
                        int elementCount = builder.elementNames.size();
                        List typeParameterList = ArraysKt.toList(typeParameters);
                        descriptor = new SerialDescriptorImpl("kotlin.Unit", objectKind, elementCount, typeParameterList, builder);
                    } else {
                        _UtilJvmKt$$ExternalSyntheticLambda0.m("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    }
                } else {
                    _UtilJvmKt$$ExternalSyntheticLambda0.m("Blank serial names are prohibited");
                }
                return descriptor;
            }
            case 8:
                return JsonPrimitiveSerializer.descriptor;
            case 9:
                return JsonNullSerializer.descriptor;
            case 10:
                return JsonLiteralSerializer.descriptor;
            case 11:
                return JsonObjectSerializer.descriptor;
            // Covers id 12 and any unlisted id.
            default:
                return JsonArraySerializer.descriptor;
        }
    }

    public LiquidShaderSupplier(int classId) {
        this.classId = classId;
    }
}
