// Stand-in for Firebase (com.google.firebase:firebase-common), Firebase: the entry point that the Kotlin
// extensions such as Firebase.auth hang on.
package com.google.firebase

object Firebase
