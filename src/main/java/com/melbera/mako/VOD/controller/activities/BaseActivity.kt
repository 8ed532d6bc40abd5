package com.melbera.mako.VOD.controller.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's screens outside the player (MainActivity, LoginActivity).
 */
abstract class BaseActivity : AppCompatActivity()
