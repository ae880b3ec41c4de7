/*
 * Declares an empty class with no fields, used as ErrorModel's data type.
 */
package nortenix.dilf.domain.model

class ErrorData
