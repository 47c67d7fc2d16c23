package com.rs.palmbattery.butler.ui.alarm.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The Gson that writes and reads StateWrapper with its TimerState. */
fun getGson(): Gson = GsonBuilder().create()
