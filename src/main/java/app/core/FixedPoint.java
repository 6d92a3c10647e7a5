/*
 * Signed fixed-point arithmetic on plain ints, where the low fractionBits bits hold the fraction;
 * the static block sets 13 bits, so one is 8192. divide rescales both operands so that one integer
 * division keeps its precision, and sqrt is built on divide. toFixed and toInt convert between
 * whole numbers and this format, and they must use the same fractionBits that divide uses.
 */
package app.core;

public abstract class FixedPoint {
	
	// Variables para el manejo del punto fijo
	public final static int maxValue = 0x7fffffff;
	public static int one;

	private static final int decimalDigits = 4;
	private static int decimalScale;
	private static int decimalLimit;


	static
	{
		decimalScale = 1;

		for(int i=0; i<decimalDigits; i++)
		{
			decimalScale = decimalScale * 10;
		}

		decimalLimit = decimalScale * 10;
		setPrecision(13);
	}
	private static final int defaultPrecision = 13;
	public static int fractionBits;
	
	public static int divide(int dividend, int divisor)
	{
		int a,b,af, bf, shift;
		int result;
		boolean resultNegative = false;

		if(dividend == 0)
		{
			return 0;
		}
		if (divisor == 0)
		{
			return (dividend < 0) ? -maxValue : maxValue;
		}

		if(dividend < 0)
		{
			resultNegative = true;
			a = -dividend;
		}
		else
		{
			a = dividend;
		}

		if(divisor < 0)
		{
			resultNegative = !resultNegative;
			b = -divisor;
		}
		else
		{
			b = divisor;
		}

		// calcular la cantidad de bits a la izquierda

		af = 0;
		bf = 0;

		// af moves a's top set bit up to bit 30, bf strips b's trailing zero bits, and shift
		// restores the scale. For 3.0 / 2.0 at 13 bits: a=3<<13 gives af=16, b=1<<14 gives bf=14,
		// (3<<29)/1 shifted right by 17 gives 12288, which is 1.5.
		for(;(a & (1<<(30-af))) == 0; af++){}
		for(;(b & (1<<bf)) == 0; bf++){}

		shift = fractionBits - (af+bf);

		result = (a<<af)/(b>>bf);

		if(shift > 0)
		{
			result = (result << shift);
		}
		else
		{
			result = (result >> -shift);
		}

		if(resultNegative)
		{
			result = -result;
		}

		return result;
	}

	public static void setPrecision(int bits)
	{
		// Requests above 13 bits are ignored, as are negative ones.
		if((bits > defaultPrecision) || (bits < 0))
		{
			return;
		}
		fractionBits = bits;
		one = 1 << bits;
	}
	
	public static int sqrt(int x)
	{
		int result;
		int c,i;

		// At 13 bits, whole inputs from 2^18 upward no longer fit once converted.
		x = toFixed(x);

		result = (x + one) >> 1;

		// Newton steps start from (x+1)/2 and run exactly ten times; sqrt(16) starts at 8.5 and
		// closes in on 4.
		for(i = 0; i < 10; i++)
		{
			c = divide(x,result);
			result = (result + c) >> 1;
		}

		return toInt(result);
	}
	
	public static int toFixed(int value)
	{
		// Shifting the magnitude keeps rounding symmetric about zero; through toInt, -1.5 becomes
		// -1 rather than -2.
		return (value < 0) ? -(-value << fractionBits): (value << fractionBits);
	}

	public static int toInt(int value)
	{
		return (value < 0) ? -(-value >> fractionBits): (value >> fractionBits);
	}

	
	
	
}
