// Stand-in for the host platform: severity of a validation message; Error and FatalError reject the row.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error,
    FatalError
}
