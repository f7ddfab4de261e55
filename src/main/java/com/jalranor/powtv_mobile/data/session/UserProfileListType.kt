package com.jalranor.powtv_mobile.data.session

import com.google.gson.reflect.TypeToken
import com.jalranor.powtv_mobile.data.model.UserProfile

/** TypeToken d'une liste de profils, utilisé par `parse()` pour la désérialisation Gson. */
class UserProfileListType : TypeToken<List<UserProfile>>()
