/*
 * This is a Gson target for a JSON reply carrying status, message, error-message, error-code and a
 * User. Any key missing from the JSON leaves its property null.
 */
package com.cytalor.model

import com.telsanor.model.submodel.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileDataResponse {

  @SerializedName("status")
  @Expose
  var status: String?=null

  @SerializedName("message")
  @Expose
  var message:String?=null

  @SerializedName("error-message")
  @Expose
  var errorMessage:String?=null

  @SerializedName("error-code")
  @Expose
  var errorCode:String?=null

  @SerializedName("user")
  @Expose
  var user: User?=null

}
