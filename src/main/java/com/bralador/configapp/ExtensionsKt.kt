/*
 * Geometry helpers for canvas drawing: they shrink rectangles in place and extend a Path along a
 * circle whose points come from getPointOnCircle.
 */
@file:JvmName("ExtensionsKt")

package com.bralador.configapp

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * Moves each edge inward, so width drops by 2 * onX and height by 2 * onY; large values can invert
 * the rectangle.
 */
fun Rect.shrink(onX: Int, onY: Int) {
	left += onX
	top += onY
	right -= onX
	bottom -= onY
}

fun RectF.shrink(onX: Float, onY: Float) {
	left += onX
	top += onY
	right -= onX
	bottom -= onY
}

fun Rect.fitIn(outerBounds: Rect) {
	val innerWidth = width().toFloat()
	val innerHeight = height().toFloat()
	if (innerWidth != innerHeight) {
		val comparison = innerWidth.compareTo(innerHeight)
	}
}

fun Float.toRadians() = Math.toRadians(this.toDouble()).toFloat()
fun Double.toRadians() = Math.toRadians(this)

/**
 * Angle is in degrees and the circle is centred on the origin; for example 90 degrees at radius 10
 * gives about (0, 10), which is below the centre on a canvas because y grows downward.
 */
fun getPointOnCircle(angle: Double, radius: Double): Pair<Double, Double> {
	val pointX = radius * cos(angle.toRadians())
	val pointY = radius * sin(angle.toRadians())
	return pointX to pointY
}

fun Path.moveTo(angle: Double, radius: Double) {
	getPointOnCircle(angle, radius).run {
		moveTo(first.toFloat(), second.toFloat())
	}
}

/**
 * Draws a cubic curve whose two control points lie on the circle at one third and two thirds of
 * the way between the angles; the path should already be at currentAngle.
 */
fun Path.quadTo(currentAngle: Double, targetAngle: Double, radius: Double) {
	val angleOffset = (targetAngle - currentAngle) / 3.0
	
	getPointOnCircle(currentAngle + angleOffset, radius).let { first ->
		getPointOnCircle(currentAngle + angleOffset * 2, radius).let { second ->
			getPointOnCircle(targetAngle, radius).let { dest ->
				cubicTo(first.first.toFloat(), first.second.toFloat(), second.first.toFloat(), second.second.toFloat(), dest.first.toFloat(), dest.second.toFloat())
			}
		}
	}
}

/**
 * Adds half the bounds' width and height, so this point lies on a circle centred in bounds rather
 * than on the origin used by moveTo and quadTo.
 */
fun Path.lineTo(angle: Double, radius: Double, bounds: RectF) {
	getPointOnCircle(angle, radius).run {
		lineTo(first.toFloat() + bounds.width() / 2f, second.toFloat() + bounds.height() / 2f)
	}
}
