package com.bralador.configapp

import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Interceptor
import org.robolectric.internal.bytecode.MethodRef
import org.robolectric.internal.bytecode.MethodSignature
import org.robolectric.util.Function

/**
 * Robolectric with the host's part of ending the app's process. On a phone System.exit ends the
 * process and the next start reads everything anew; here the tests and the start share the JVM,
 * so in the app's code that calls it (DBFileHelper's restart after a database import) System.exit
 * throws [ProcessExit] instead: nothing after it runs, and the caller plays the new start.
 * It also lets the Play Store stand-in (ShadowAppUpdateManagerFactory) answer Play Core.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun findInterceptors(): Collection<Interceptor> = super.findInterceptors() + ExitInterceptor()

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .addInstrumentedPackage("com.bralador.configapp.utils.DBFileHelper") // with its lambdas' classes
            .addInstrumentedClass("com.google.android.play.core.appupdate.AppUpdateManagerFactory").build() // the Play Store stand-in
}

/** System.exit(status) as the app called it; an Error, so that no catch in the app stops it. */
class ProcessExit(val status: Int) : Error("System.exit($status)")

class ExitInterceptor : Interceptor(MethodRef(System::class.java, "exit")) {

    override fun handle(methodSignature: MethodSignature): Function<Any?, Any?> =
        Function { _, _, params -> exit(params[0] as Int) }

    override fun getMethodHandle(methodName: String, type: MethodType): MethodHandle =
        MethodHandles.lookup().findStatic(ExitInterceptor::class.java, "exit", MethodType.methodType(Void.TYPE, Int::class.java))

    companion object {
        @JvmStatic
        fun exit(status: Int): Unit = throw ProcessExit(status)
    }
}
