/*
 * Formats a float as text in one of two modes. Scientific mode prints a fixed count of integer and
 * fraction digits and a signed exponent of at least two digits. Algebraic mode scales by a power
 * of ten, truncates to a long and inserts the decimal point by slicing the digit string. Only
 * scientific mode calls log10, which throws for values of zero or less, so zero is checked before
 * that call.
 */
package sv.util;

public class NumberFormat {

	public static final int ALGEBRAIC_FORMAT = 0;
	public static final int SCIENTIFIC_FORMAT = 1;
	
	public static final String formatFloat(float v, int sf, int prc, int format) {
		float val2;
		int e2;
		StringBuffer ret;
		if (format == SCIENTIFIC_FORMAT) {
			val2 = v;
			// 整数部の桁の数
			e2 = sf - prc;
			// とりあえず指数部を0と決める
			int e = 0;
			ret = new StringBuffer(sf + 4);
			if (e2 < 0) {
				System.out.println("Warning: Significant < Precision");
				return String.valueOf(v).toLowerCase();
			}
			if (v < 0) {
				val2 = -v;
				ret.append("-");
			}
			if (v == 0) {
				e = 0;
			} else {
				e = (int) Math.floor(log10(val2));
			}

			// Shifts the exponent so that sf - prc digits sit before the point: for 1250 with sf 4
			// and prc 2, e goes from 3 to 2, val2 becomes 12.5 and the result is "12.50e+02".
			e = e - (e2 - 1);
			if (e < 0) {
				for (int i = e; i < 0; ++i) {
					val2 = val2 * 10f;
				}
			} else {
				for (int i = 0; i < e; ++i) {
					val2 = val2 / 10f;
				}
			}
			// The mantissa is rounded at the last printed digit, carrying into the digits
			// before it: 1.96 with prc 1 gives "2.0".
			long pow = 1;
			for (int i = 0; i < prc; ++i) {
				pow *= 10;
			}
			long all = (prc > 0) ? Math.round((double) val2 * pow) : (long) val2;
			// The fraction is all % pow padded by adding pow and dropping the first character: for
			// 1205 with sf 4 and prc 2, all is 1205, 100 + 5 gives "105", and so "05".
			int d = (int) (all / pow);
			// 整数部をretに追加する
			ret.append(d);

			if (prc > 0) {
				// 小数点を付ける
				ret.append('.');
				// 小数部: prc digits, leading zeros kept
				ret.append(String.valueOf(pow + all % pow).substring(1));
			}
			if (e != 0) {
				ret.append('e');
				if (e < 0) {
					ret.append('-');
				} else {
					ret.append('+');
				}
				e = Math.abs(e);
				// Exponents below ten get a leading zero.
				if (e > 9) {
					ret.append(e);
				} else {
					ret.append('0');
					ret.append(e);
				}

			} else {
				ret.append("e+00");
			}
			return ret.toString();

		} else {
			int d = (int) v;
			// precisionは1よりも小さい時特別な処理をします。
			if (prc < 1) {
				// 文字列化、戻ります。
				return String.valueOf(d);
			}
			// 有効数値をprecision分で取る
			// compute 10^prc
			float truncate = 1.0F;
			for (int i = 0; i < prc; ++i) {
				truncate *= 10f;
			}
			// Truncates rather than rounds: 3.14159 with prc 2 gives "314" and then "3.14".
			String sval2 = String.valueOf((long) (v * truncate));
			String s = new String(sval2);
			int l = s.length();
			// 文字列に'e'符号が含まれれば（指数表示とか）
			// 整数値をそのまま返します。
			if (s.indexOf("e") > 0 || s.indexOf("E") > 0) {
				return String.valueOf(d);
			} else if (v >= 0) {
				// l == prc means there is no integer digit; for l < prc, zeros are padded, so
				// 0.0625 with prc 3 gives "62" and then "0.062".
				if (l == prc) {
					// (0.xxx)
					s = new StringBuffer("0.").append(s).toString();
				} else if (l < prc) {
					// まず位数を得た上で、
					// (0.0xxx)のような形式でだけ戻ればいい
					int lp = prc - l - 1;
					StringBuffer zeros = new StringBuffer("0.0");
					while (lp != 0) {
						zeros.append("0");
						--lp;
					}
					s = zeros.append(s).toString();
					return s;
				} else {
					// (xxx.xxx)
					s = new StringBuffer(s.substring(0, l - prc)).append(".")
							.append(s.substring(l - prc)).toString();
				}
			} else if (v <= 0) {// 負の場合
				// Here s carries a leading '-', which counts in l: -0.0625 with prc 3 gives "-62"
				// and then "-0.062", and -0.0078125 gives "-7" and then "-0.007".
				if (l == prc) {
					// (-0.0xxx)
					s = new StringBuffer("-0.0").append(s.substring(1))
							.toString();
				} else if (l < prc) {
					// (-0.00xxx): prc - l + 1 zeros before the digits
					int lp = prc - l + 1;
					s = new StringBuffer("-0.").toString();
					while (lp != 0) {
						s = new StringBuffer(s).append("0").toString();
						--lp;
					}
					return s + sval2.substring(1);
				} else {
					if (l == prc + 1) {
						// (-0.xxx)
						s = new StringBuffer(s.substring(0, l - prc))
								.append("0.").append(s.substring(l - prc))
								.toString();
					} else {
						// (xxx.xxx)
						s = new StringBuffer(s.substring(0, l - prc))
								.append(".").append(s.substring(l - prc))
								.toString();
					}
				}
			}
			return s;
		}
	}
	
	private static double log10(double val) throws ArithmeticException {
		if (val <= 0.0) {
			throw new ArithmeticException("range exception");
		}
		return Math.log(val) / Math.log(10.0);
	}

}
