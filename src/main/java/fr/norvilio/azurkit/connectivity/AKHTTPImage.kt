package fr.norvilio.azurkit.connectivity

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.random.Random

/**
 * AKHTTPImage
 */
class AKHTTPImage {

	// region Internal functions
	companion object {
		/**
		 * Generates a random string with lowercase letter and digits
		 *
		 * @param length Length of the string to generate
		 * @return Random string
		 */
		fun generateRandomString(length: Int = 12): String {
			// 36 symbols: 26 lowercase letters plus 10 digits.
			val charPool = ('a'..'z') + ('0'..'9')
			// Each character is drawn on its own, so length 12 gives 36^12 possible names. A
			// length of 0 or less yields an empty string.
			return (1..length)
					.map { Random.nextInt(0, charPool.size) }
					.map { i -> charPool[i] }
					.joinToString("")
		}

		/** Length of a random filename */
		private const val filenameLength = 12
		/** Default quality for the JPEG image compression */
		private const val defaultImageCompressionQuality = 80
	}
	// endregion

	// region "init"
	/**
	 * Creates a new instance of AKHTTPImage
	 * The size of the random string is 12 and quality defaults to 80%
	 *
	 * @param image    Image to store
	 * @param filename The filename of the picture (can also generate a random one)
	 * @param imageCompressionQuality The quality of the JPEG compression (between 0 and 100)
	 */
	constructor(
		image: Bitmap,
		filename: String = generateRandomString(filenameLength),
		imageCompressionQuality: Int = defaultImageCompressionQuality) {

		this.image = image
		this.filename = filename
		this.imageCompressionQuality = imageCompressionQuality
	}
	// endregion

	// region "Properties"
	private val image: Bitmap
	/**
	 * Sent as the multipart filename and shown in the logs.
	 */
	val filename: String
	private val imageCompressionQuality: Int
	// endregion

	// region "Encoding"
	/**
	 * Returns a JPEG encoded version of the image
	 *
	 * @return bitmap encoded
	 */
	fun encodeImage(): ByteArray {
		val stream = ByteArrayOutputStream()
		// Quality is passed as is to Bitmap.compress, which expects 0 to 100. Compression runs
		// again on every call.
		this.image.compress(Bitmap.CompressFormat.JPEG, this.imageCompressionQuality, stream)
		return stream.toByteArray()
	}
	// endregion
}
