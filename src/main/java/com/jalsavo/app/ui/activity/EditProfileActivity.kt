/*
 * Edits the signed-in user's nickname and avatar. It loads the profile through
 * UserViewModel.refresh and fills the form from userInfo, then saves through updateProfile. Toasts
 * from the view model are shown once, and the screen closes only when the save message arrives.
 * Avatars are picked on AvatarSelectActivity, and the new value arrives through another refresh
 * rather than through the returned Intent.
 */
package com.jalsavo.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalsavo.app.R
import com.jalsavo.app.databinding.ActivityEditProfileBinding
import com.jalsavo.app.ui.viewmodel.UserViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EditProfileActivity : Hilt_EditProfileActivity() {

    private val viewModel: UserViewModel by viewModels()
    private lateinit var binding: ActivityEditProfileBinding
    /**
     * Holds the avatar from the latest userInfo, so saving sends back whatever the server last
     * reported.
     */
    private var avatarUrl: String? = null

    /**
     * Reloads the profile whatever the result code, which makes userInfo emit again with the new
     * avatar.
     */
    private val avatarLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.refresh()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.ivAvatar.setOnClickListener {
            avatarLauncher.launch(Intent(this, AvatarSelectActivity::class.java))
        }

        binding.btnSave.setOnClickListener {
            val nickname = binding.etNickname.text.toString().trim()
            // Trimming first means an all-space nickname is rejected and surrounding spaces are
            // never saved.
            if (nickname.isBlank()) {
                Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A user with no avatar saves an empty string instead of null.
            viewModel.updateProfile(nickname, avatarUrl ?: "")
        }

        // Every emission overwrites the nickname field, so returning from the avatar picker
        // discards an unsaved nickname edit.
        viewModel.userInfo.observe(this) { user ->
            user ?: return@observe
            avatarUrl = user.avatar
            binding.etNickname.setText(user.nickname)
            if (user.avatar.isNullOrBlank()) {
                // Clearing cancels any pending load so a late image can't replace the default.
                Glide.with(this).clear(binding.ivAvatar)
                binding.ivAvatar.setBackgroundResource(R.drawable.default_avatar)
            } else {
                Glide.with(this)
                    .load(user.avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(binding.ivAvatar)
            }
        }

        viewModel.toast.observe(this) { msg ->
            msg ?: return@observe
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            // Exact string match: if the view model's wording changes, a successful save no longer
            // closes the screen.
            if (msg == "资料已更新") finish()
            // LiveData replays its last value to new observers, so consuming it stops the toast
            // repeating after recreation.
            viewModel.consumeToast()
        }

        viewModel.refresh()
    }
}
