package com.bralador.configapp.domain.models

/**
 * Where a device test acts: on every milking place (Global) or on one chosen place (Remote).
 * The names are the spinner labels.
 */
enum class FunctionTarget {
    Global,
    Remote
}
