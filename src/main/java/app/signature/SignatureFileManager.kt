/*
 * Stores handwritten signatures as PNG files in the app's internal files directory, and swaps
 * fragments into the host container. A signature is drawn from a view onto a bitmap of that view's
 * size. saveSignatureBitmap then names the file by card id, or by template id when the card id is
 * empty. The lookup and delete methods rebuild the same SIGNATURE_<id>.png names for both ids. The
 * bulk methods match any file name starting with SIGNATURE.
 */
package app.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.resources2.ResourceIds
import com.torrevel.SignatureCanvas
import java.io.File
import java.io.FileOutputStream
import timber.log.Timber

class SignatureFileManager {
 
    /**
     * Returns null when the file is missing; decodeFile can still return null for an existing file
     * that isn't a decodable image.
     */
    fun loadBitmap(imageFile: File): Bitmap? {
        return if (imageFile.exists()) {
            BitmapFactory.decodeFile(imageFile.absolutePath)
        } else {
            null
        }
    }
    fun showFragmentWithArgs(context: Context, fragment: Fragment, fragmentName: String,cardId: String,templateId: String) {
        // The cast throws ClassCastException unless context is a FragmentActivity, so callers must
        // pass the activity rather than an application context.
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction().apply {
            // Adding to the back stack under fragmentName lets Back undo this replace and restore
            // the previous fragment.
            addToBackStack(fragmentName)
            val args = Bundle()
            args.putString("CARD_ID", cardId)
            args.putString("TEMPLATE_ID", templateId)
            // Arguments are attached before commit so the fragment can read CARD_ID and
            // TEMPLATE_ID once it is created.
            fragment.arguments = args
        }
    
        fragmentTransaction.replace(ResourceIds.container, fragment)
        fragmentTransaction.commit()
    } 
    fun showFragment(context: Context, fragment: Fragment, fragmentName: String) {
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction().apply {
            addToBackStack(fragmentName)
           
        }
    
        fragmentTransaction.replace(ResourceIds.container, fragment)
        fragmentTransaction.commit()
    } 
   

    fun saveSignatureFromView(
        mLnrBgSign: TextView,
        context: Context,
        cardId: String,
        templateId: String
    ) {
        // Bitmap.createBitmap throws if the view has not been laid out yet and its width or height
        // is 0.
        val bitmap = Bitmap.createBitmap(
            mLnrBgSign.width,
            mLnrBgSign.height,
            Bitmap.Config.ARGB_8888
        )
    
        // Since the bitmap has the view's own size, each factor is 1 (for example 300/300), so the
        // matrix leaves drawing unscaled.
        val scaleX = mLnrBgSign.width.toFloat() / bitmap.width
        val scaleY = mLnrBgSign.height.toFloat() / bitmap.height
        val pivotX = mLnrBgSign.width / 2f
        val pivotY = mLnrBgSign.height / 2f
    
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, pivotX, pivotY)
        val canvas = Canvas(bitmap).apply {
            setMatrix(matrix)
            drawColor(android.graphics.Color.TRANSPARENT)
        }
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
        }
    
        canvas.drawBitmap(bitmap, pivotX - (bitmap.width / 2), pivotY - (bitmap.height / 2), paint)
    
        // Re-applying the view's current bounds keeps its position unchanged before it draws
        // itself.
        mLnrBgSign.layout(
            mLnrBgSign.left,
            mLnrBgSign.top,
            mLnrBgSign.right,
            mLnrBgSign.bottom
        )
        // The view's background and content are rendered into the bitmap through the canvas above.
        mLnrBgSign.draw(canvas)
        val imageFile = signatureFile(context,cardId,templateId)
        saveSignatureBitmap(context, cardId, bitmap, templateId)
    }   
    private fun signatureFile(context: Context, cardId: String, templateId: String): File {
        // A non-empty cardId wins: cardId "C7" gives SIGNATURE_C7.png, while an empty cardId with
        // templateId "T2" gives SIGNATURE_T2.png.
        val fileName = if (cardId.isNotEmpty()) {
            "SIGNATURE_${cardId}.png"
        } else {
            "SIGNATURE_${templateId}.png"
        }
        return File(context.filesDir, fileName)
    }
   
    /**
     * Delete all signatures from internal storage where file name starts with "SIGNATURE"
     */
    fun deleteAllSignatures(context: Context) {
        val directory = context.filesDir
        // The prefix match catches every file starting with SIGNATURE, not only the .png names
        // built here.
        directory.listFiles { _, name ->
            name.startsWith("SIGNATURE")
        }?.apply {
            forEach { file ->
                if (file.delete()) {
                    Timber.tag("SIGNATURE").d("Signature deleted: ${file.name}")
                } else {
                    Timber.tag("SIGNATURE").e("Failed to delete signature: ${file.name}")
                }
            }
        } ?: run {
            // Reached only when listFiles returns null, such as when filesDir can't be listed; no
            // matches yields an empty array and logs nothing.
            Timber.tag("SIGNATURE").d("No signatures found to delete.")
        }
    }

    /**
     * Delete signatures from internal storage by cardId and templateId if they exist
     */
    fun deleteSignatures(context: Context, cardId: String, templateId: String) {
        val directory = context.filesDir
        // Both names are tried because a signature is saved under only one of them, depending on
        // whether cardId was empty.
        val file1 = File(directory, "SIGNATURE_$cardId.png")
        val file2 = File(directory, "SIGNATURE_$templateId.png")
    
        var deleted = false
    
        if (file1.exists()) {
            file1.delete()
            Timber.tag("SIGNATURE").d("Signature deleted for cardId: $cardId")
            deleted = true
        } else {
            Timber.tag("SIGNATURE").d("No signature found to delete for cardId: $cardId")
        }
    
        if (file2.exists()) {
            file2.delete()
            Timber.tag("SIGNATURE").d("Signature deleted for templateId: $templateId")
            deleted = true
        } else {
            Timber.tag("SIGNATURE").d("No signature found to delete for templateId: $templateId")
        }
    
        if (!deleted) {
            Timber.tag("SIGNATURE").d("No signatures found to delete for cardId: $cardId or templateId: $templateId")
        }
    }
    fun saveSignature(mContext: Context, mSignatureCanvas: SignatureCanvas, cardId: String,templateId: String): Bitmap? {
        
        val width = mSignatureCanvas.width
        val height = mSignatureCanvas.height

        // Guards createBitmap, which rejects a zero size, as happens before the canvas view is
        // laid out.
        if (width > 0 && height > 0) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            mSignatureCanvas.draw(canvas)
            saveSignatureBitmap(
                mContext,
                cardId,
                bitmap,
                templateId
            )
            // The bitmap is returned even if writing failed, because saveSignatureBitmap only logs
            // errors.
            return bitmap
        } else {
            Timber.e("SignatureError", "SignatureCanvas width or height is invalid")
        }
        return null
    }
   

    fun getExistingSignatureFile(context: Context, cardId: String, templateId: String): File? {
        // The card file is checked first, so it is returned when both names exist.
        return arrayOf(
            File(context.filesDir, "SIGNATURE_$cardId.png"),
            File(context.filesDir, "SIGNATURE_$templateId.png")
        ).firstOrNull { it.exists() }
    }

    fun hasSignatures(context: Context): Boolean {
        val directory = context.filesDir
        var signatureAvailable = false

        // A null listing, returned when the directory can't be read, leaves the result false.
        directory.listFiles { _, name ->
            name.startsWith("SIGNATURE")
        }?.apply {
            if (isNotEmpty()) {
                signatureAvailable = true
            }
        }
        return signatureAvailable
    }
    /**
     * Unlike hasSignatures, this checks only the two names tied to the given ids.
     */
    fun isSignatureAvailable(context: Context, cardId: String, templateId: String): Boolean {
        Timber.tag("SIGNATURE_SAVE").d("isSignatureAvailable - CardID: $cardId, TemplateID: $templateId")
        val file1 = File(context.filesDir, "SIGNATURE_$cardId.png")
        val file2 = File(context.filesDir, "SIGNATURE_$templateId.png")
        return file1.exists() || file2.exists()
    }


    fun saveSignatureBitmap(context: Context, cardId: String, bitmap: Bitmap, templateId: String) {
        val file = signatureFile(context,cardId,templateId)
        try {
            val stream = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect; an existing file with the
            // same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers get no signal that the file was not
            // written.
            Timber.tag("SIGNATURE").e(e, "Failed to save signature")
        }
    }
}
