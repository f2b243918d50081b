package com.login

/** A screen that shows the loader while a server request runs. */
interface LoginView {
    fun resetState()
    fun showLoading2()
    fun hideLoading2()
}
